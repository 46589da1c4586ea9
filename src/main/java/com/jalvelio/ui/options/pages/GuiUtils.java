/*
 * Builds spinner models whose bounds come from a setting's range validator, scaled by a factor,
 * and switches components on or off depending on whether a setting is profiled. Every spinner
 * overload funnels into the (min, max, stepSize, scale) version, with a step of 1 and a scale of
 * 1.0 as the defaults.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.util.setting.RangeValidator;

import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

class GuiUtils {

	static SpinnerNumberModel createSpinnerNumberModel(UserSetting userSetting, int stepSize, double scale) {
		RangeValidator<Integer> validator = userSetting.getValidator();
		return createSpinnerNumberModel(validator.min(), validator.max(), stepSize, scale);
	}

	/**
	 * Each bound is multiplied by scale and then truncated by the int cast. For example, min 1,
	 * max 10 and scale 0.5 give bounds 0 and 5.
	 */
	static SpinnerNumberModel createSpinnerNumberModel(int min, int max, int stepSize, double scale) {
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setStepSize(stepSize);
		model.setMinimum((int) (min * scale));
		model.setMaximum((int) (max * scale));
		return model;
	}

	static SpinnerNumberModel createSpinnerNumberModel(UserSetting userSetting) {
		return createSpinnerNumberModel(userSetting, 1, 1.0);
	}
	
	static SpinnerNumberModel createSpinnerNumberModel(int min, int max) {
		return createSpinnerNumberModel(min, max, 1, 1.0);
	}

	/**
	 * Profiled keys disable the components and give them the profiling tooltip. Otherwise the
	 * components are re-enabled and the tooltip is cleared, so calling this again after the
	 * profile changes undoes the lock.
	 */
	static void profileDisable(UiSettings settings, UserSetting userSetting, JComponent... components) {
		if (settings.isProfiled(userSetting.getKey())) {
			for (JComponent comp : components) {
				comp.setEnabled(false);
				comp.setToolTipText(Shortcuts.$S("PROFILING_Tooltip"));
			}
		} else {
			for (JComponent comp : components) {
				comp.setEnabled(true);
				comp.setToolTipText(null);
			}
		}
	}
}
