// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.listener;

/**
 * Told the index of the ConvenientBanner page that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
