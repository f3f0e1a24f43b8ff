/*
 * Declares one method returning the current progress as a float fraction.
 */
package com.beldezo.ios.main.ui.view.progress;

public interface ProgressProvider {
    float getFraction();
}
