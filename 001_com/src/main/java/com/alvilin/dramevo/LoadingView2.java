/*
 * Contract for a screen that shows loading, empty and error states, each call naming the target
 * area by an integer.
 */
package com.alvilin.dramevo;

public interface LoadingView2 {

	/**
	 * 显示载入中的界面
	 */
	void showLoading(int which, String msg);

	/**
	 * 隐藏载入中的界面
	 */
	void hideLoading(int which);

	/**
	 * 显示空的界面
	 */
	void showEmpty( int which );

	/**
	 * 显示错误的界面
	 */
	void showError( int which, String msg );
}
