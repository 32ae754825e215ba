/*
 * Game sprite that adds a speed (value, clamped to [0, maxValue]), lives, points and an active
 * flag to TiledSprite. Lives reaching 0 sets the flag, which switches to the move frame sequence
 * and starts a countdown that tick runs down before returning the sprite to its idle frames.
 */
package unnamed;

import tile.TiledSprite;

/**
 * Animated sprite
 */
class Sprite extends TiledSprite
{
    private boolean active;
    private byte value;
    private byte maxValue;
    private byte lives;
    private byte maxLives;
    private byte points;
    private byte[] idleFrames;
    private byte[] moveFrames;
    private byte ticks;
    private final Game game;

    Sprite(Game g)
    {
        game = g;
    }

    final void setFrames(byte[] idle, byte[] move)
    {
        idleFrames = idle;
        moveFrames = move;
    }

    /**
     * The sum is capped at maxValue before the cast to byte, so it cannot wrap.
     */
    final void addValue(byte amount)
    {
        setValue((byte) Math.min(value + amount, maxValue));
    }

    final void setValue(byte v)
    {
        // setMaxValue does not reclamp, so callers set the maximum first; with maxValue 0, every
        // value becomes 0.
        value = (byte) Math.min(maxValue, Math.max(v, 0));
    }

    final byte getValue() { return value; }

    final void setMaxValue(byte v)
    {
        maxValue = v;
    }

    final byte getMaxValue() { return maxValue; }

    final void addLives(byte amount)
    {
        setLives((byte) (lives + amount));
    }

    final void setLives(byte v)
    {
        lives = v;
        // There is no upper clamp to maxLives; 2 lives plus -5 gives 0 and sets the flag.
        if (lives <= 0)
        {
            lives = 0;
            setActive(true);
        }
    }

    final void setMaxLives(byte v)
    {
        maxLives = v;
    }

    final byte getMaxLives() { return maxLives; }

    final void setActive(boolean active)
    {
        this.active = active;
        setFrameSequence(this.active ? moveFrames : idleFrames);
        if (this.active)
        {
            ticks = 5;
        }
        else
        {
            setVisible(true);
        }
    }

    final void tick()
    {
        if (active &&
            isVisible())
        {
            ticks--;
            // The count goes 5 down to -1, so the flag clears on the sixth call made while the
            // sprite is active and visible.
            if (ticks < 0)
            {
                setActive(false);
            }
        }
    }

    final boolean isActive() { return active; }

    final void setPoints(byte v)
    {
        points = v;
    }

    final byte getPoints() { return points; }
}
