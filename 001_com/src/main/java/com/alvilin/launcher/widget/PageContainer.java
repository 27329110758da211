/*
 * Contract for a holder of tab-driven pages: bulk add, clear, refresh or replace one tab's page,
 * and set a background URL.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.config.Tab;

import java.util.List;

public interface PageContainer {
    
    public void addPages(List<Tab> tabs);
    
    public void clearPages();
    
    public void forceRefreshPage(Tab tab);
    
    public void replacePage(Tab tab);
    
    public void setBackground(String bgUrl);

}
