// A small replacement for MPAndroidChart's Description: the chart's description (this app only switches it off; it has no text to draw).
// Only the members this app calls, from ComponentBase.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
