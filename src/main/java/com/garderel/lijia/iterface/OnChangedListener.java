package com.garderel.lijia.iterface;

/**
 * Callback for a toggle switch; it receives the new checked state.
 */
public interface OnChangedListener {
	/**
	 * 切换监听器
	 * @param CheckState 当前按钮的选择状态
	 */
	public void OnChanged(boolean CheckState);
}
