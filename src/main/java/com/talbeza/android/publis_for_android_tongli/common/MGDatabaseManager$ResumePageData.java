/*
 * Immutable holder built once per read row; the public final fields and the getters give the same
 * values, so either may be used.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * One RESUME_PAGE row: the page to reopen at and three viewer-specific values (PAGE, EX1-EX3,
 * PAGEREF).
 */
public class MGDatabaseManager$ResumePageData
{
    public final int page;
    public final int ex1;
    public final int ex2;
    public final int ex3;
    public final String pageRef;

    /**
     * The three int extras are next to each other and of the same type, so passing them in the
     * wrong order still compiles.
     */
    public MGDatabaseManager$ResumePageData(int page, int ex1, int ex2, int ex3, String pageRef) {
        this.page = page;
        this.ex1 = ex1;
        this.ex2 = ex2;
        this.ex3 = ex3;
        this.pageRef = pageRef;
    }

    public final int getPage() {
        return page;
    }

    public final int getEx1() {
        return ex1;
    }

    public final int getEx2() {
        return ex2;
    }

    public final int getEx3() {
        return ex3;
    }

    public final String getPageRef() {
        return pageRef;
    }
}
