// A small replacement for MPAndroidChart's YAxis: the left vertical axis (value labels and grid lines beside the plot when enabled).
// Only the members this app calls, from ComponentBase.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
