package com.talbeza.android.nfbookreader.rendering;

/**
 * Interface for creating {@code Sheet} from {@code Page} or {@code Page} pair.
 */
public abstract class SheetFactory {
    public abstract Sheet createSheet(Page firstPage);
    public abstract Sheet createSheet(Page leftPage, Page rightPage);

    /**
     * A standard implementation for creating {@code Sheet} from {@code Page} or {@code Page} pair.
     */
    public static final class StandardSheetFactory extends SheetFactory {
        private final boolean reversed;
        private final boolean showDummyPage;

        public StandardSheetFactory(boolean reversed, boolean showDummyPage) {
            this.reversed = reversed;
            this.showDummyPage = showDummyPage;
        }

        @Override
        public Sheet createSheet(Page firstPage) {
            // A single page always yields a OnePageSheet, whatever the reversed setting.
            return new OnePageSheet(firstPage);
        }

        @Override
        public Sheet createSheet(Page leftPage, Page rightPage) {
            // Only the missing side is filled with a DummyPage built from the other page. If both
            // are null, leftPage becomes a DummyPage of null and rightPage stays null.
            if (leftPage == null) {
                leftPage = new DummyPage(rightPage, showDummyPage);
            } else if (rightPage == null) {
                rightPage = new DummyPage(leftPage, showDummyPage);
            }
            return new TwoPageSheet(leftPage, rightPage, reversed);
        }
    }
}
