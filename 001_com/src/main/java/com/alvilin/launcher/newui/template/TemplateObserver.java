/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.alvilin.launcher.newui.template;

public interface TemplateObserver {
}
