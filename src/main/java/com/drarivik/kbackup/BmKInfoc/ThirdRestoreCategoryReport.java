/*
 * Restore category report that always sends category 3, kept as one lazily created instance.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class ThirdRestoreCategoryReport extends RestoreCategoryReport {
    private static ThirdRestoreCategoryReport instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static RestoreCategoryReport readModel() {
        if (instance == null) {
            instance = new ThirdRestoreCategoryReport();
        }
        return instance;
    }

    @Override
    public final void report() {
        // Set just before sending because setCategory and the base report both clear category
        // through reset.
        super.category = 3;
        super.report();
    }
}
