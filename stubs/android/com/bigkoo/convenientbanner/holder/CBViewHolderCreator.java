// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new page holder for each page of a ConvenientBanner.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
