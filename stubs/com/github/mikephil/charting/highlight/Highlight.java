// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight), which is not
// served: handed to the selection callbacks, which read nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
