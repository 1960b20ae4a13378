package galvinex.com.mplus.news.community.images;

final class ImagePostSpanSizeLookup implements SpannedGridLayoutManager.SpanSizeLookup {
    public static final ImagePostSpanSizeLookup INSTANCE = new ImagePostSpanSizeLookup();

    ImagePostSpanSizeLookup() {
    }

    // Items 0 and 7 of every group of twelve take a 2x2 cell
    @Override
    public final SpannedGridLayoutManager.SpanSize getSpanSize(int i) {
        // Positions 0, 7, 12, 19, 24, 31 and so on are 2x2; every other position is 1x1.
        if (i % 12 == 0 || i % 12 == 7) {
            return new SpannedGridLayoutManager.SpanSize(2, 2);
        }
        return new SpannedGridLayoutManager.SpanSize(1, 1);
    }
}
