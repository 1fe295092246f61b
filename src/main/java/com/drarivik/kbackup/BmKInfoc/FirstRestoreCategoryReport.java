/*
 * Restore category report that always sends category 1, kept as one lazily created instance.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class FirstRestoreCategoryReport extends RestoreCategoryReport {
    private static FirstRestoreCategoryReport instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static RestoreCategoryReport readModel() {
        if (instance == null) {
            instance = new FirstRestoreCategoryReport();
        }
        return instance;
    }

    @Override
    public final void report() {
        // Set just before sending because setCategory and the base report both clear category
        // through reset.
        super.category = 1;
        super.report();
    }
}
