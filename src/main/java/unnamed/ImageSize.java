package unnamed;

/**
 * Target size in pixels of an image request (BitmapLoader).
 */
public class ImageSize {
    public int width;
    public int height;
}
