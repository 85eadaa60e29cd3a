package com.vallafen.gryphon.ui.piechart.listener;

import com.vallafen.gryphon.ui.piechart.data.Entry;
import com.vallafen.gryphon.ui.piechart.highlight.Highlight;

/**
 * Told when a tap highlights a slice or clears the highlight.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
