/*
 * Integer view-type constants numbered 0 to 10. The static Companion offers getters for each of
 * them except TYPE_FIVE, and each getter returns the constant of the same number.
 */
package unnamed;

public final class ViewTypes {
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;

    public static final Companion Companion = new Companion();

    /**
     * Companion objects
     */
    public static final class Companion {
        /**
         * The private constructor leaves the static Companion field as the only instance.
         */
        private Companion() {
        }

        public final int getTypeZero() {
            return ViewTypes.TYPE_ZERO;
        }

        public final int getTypeOne() {
            return ViewTypes.TYPE_ONE;
        }

        public final int getTypeTwo() {
            return ViewTypes.TYPE_TWO;
        }

        public final int getTypeThree() {
            return ViewTypes.TYPE_THREE;
        }

        public final int getTypeFour() {
            return ViewTypes.TYPE_FOUR;
        }

        public final int getTypeSix() {
            return ViewTypes.TYPE_SIX;
        }

        public final int getTypeSeven() {
            return ViewTypes.TYPE_SEVEN;
        }

        public final int getTypeEight() {
            return ViewTypes.TYPE_EIGHT;
        }

        public final int getTypeNine() {
            return ViewTypes.TYPE_NINE;
        }

        public final int getTypeTen() {
            return ViewTypes.TYPE_TEN;
        }

    }

}
