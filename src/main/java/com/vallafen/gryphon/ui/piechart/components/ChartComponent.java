package com.vallafen.gryphon.ui.piechart.components;

/**
 * A part of a chart that can be switched off.
 */
public class ChartComponent {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
