// A small replacement for MPAndroidChart's XAxis: the horizontal axis (labels of the x range under the plot when enabled).
// Only the members this app calls, from ComponentBase.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
