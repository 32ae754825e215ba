package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One level as ResourceLoader.readLevel reads it, field for field.
 */
class Level
{
    Image tileImage;
    String tileImageName;
    Image bgImage;
    String bgImageName;
    Image layerImage;
    /** Game passes columns and rows to TiledLayer as the tile width and height. */
    byte columns;
    byte rows;
    /** The map, one array of tile numbers a row. */
    byte[][] tileRows;
    /** The tile numbers that are solid. */
    byte[] tileIndices;

    Image spriteImage;
    int frameWidth;
    int frameHeight;
    int[][] frameTable;
    byte[] heroIdleFrames;
    byte[] heroMoveFrames;
    byte heroMaxValue;
    byte heroStat;

    byte obstacleCount;
    Image[] obstacleImages;
    int[] obstacleFrameWidths;
    int[] obstacleFrameHeights;
    int[][][] obstacleFrameTables;
    byte[][] obstacleIdleFrames;
    byte[][] obstacleMoveFrames;
    byte[] obstacleMaxValues;
    byte[] obstacleSpeeds;
    byte[] obstacleHits;

    byte enemyCount;
    Image[] enemyImages;
    int[] enemyFrameWidths;
    int[] enemyFrameHeights;
    int[][][] enemyFrameTables;
    byte[][] enemyIdleFrames;
    byte[][] enemyMoveFrames;
    byte[] enemyMaxValues;
    byte[] enemySpeeds;
    byte[] enemyHits;
}
