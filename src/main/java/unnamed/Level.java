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
    byte tileWidth;
    byte tileHeight;
    /** The map, one array of tile numbers a row. */
    byte[][] tileRows;
    /** The tile numbers that are solid. */
    byte[] solidTiles;

    Image spriteImage;
    int frameWidth;
    int frameHeight;
    int[][] frameTable;
    byte[] heroIdleFrames;
    byte[] heroMoveFrames;
    byte heroMaxValue;
    byte heroLives;

    byte obstacleCount;
    Image[] obstacleImages;
    int[] obstacleFrameWidths;
    int[] obstacleFrameHeights;
    int[][][] obstacleFrameTables;
    byte[][] obstacleIdleFrames;
    byte[][] obstacleMoveFrames;
    byte[] obstacleMaxValues;
    byte[] obstacleLives;
    byte[] obstaclePoints;

    byte enemyCount;
    Image[] enemyImages;
    int[] enemyFrameWidths;
    int[] enemyFrameHeights;
    int[][][] enemyFrameTables;
    byte[][] enemyIdleFrames;
    byte[][] enemyMoveFrames;
    byte[] enemyMaxValues;
    byte[] enemyLives;
    byte[] enemyPoints;
}
