package tile;

/**
 * Integer helpers shared by the nodes.
 */
final class TileMath
{
  /**
   * True when the two rectangles overlap. Rectangles that only touch at an edge do not.
   */
  static boolean intersects(int x1, int y1, int w1, int h1,
                            int x2, int y2, int w2, int h2)
  {
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }

  /**
   * The exponent when n is an exact power of two, else -1.
   */
  static byte log2(int n)
  {
    // a power of two has exactly one bit set
    if (n <= 0 || (n & (n - 1)) != 0)
      return -1;

    byte exponent = 0;
    while ((n >>= 1) != 0)
      exponent++;
    return exponent;
  }
}
