package com.alvilin.launcher.widget;

import com.alvilin.launcher.model.PageItem;

import java.util.List;

/**
 * Tab控件
 */
public interface IPageView extends TabLayout.OnEventListener{

    /**
     * 获得焦点
     */
    public void focus();

    /**
     * 设置子item数据内容，用于刷新
     * refresh item data
     * @return 返回子Item是否改变，不改变不进行刷新。
     */
    public boolean setItems(List<PageItem> items);
    
    /**
     * 刷新子Item布局以及布局内数据。
     * refresh all(children and it's dhildren views)
     */
    public void refresh(List<PageItem> items);

    /**
     * 设置子view被选中的位置，用于desktop滚动时数据填充
     * set selected page index as child view index when scroll over
     * @param index 子view位置
     */
    public void setSelectedPageIndex(int index);

    /**
     * 恢复数据，在滚动时清空桌面数据后再次恢复使用
     */
    public void reset();
    
    /**
     * 页面是否始终使用虚像的图片填充(除了主控).
     */
    public boolean isPreloadImage();

    /**
     * tab 被选中
     */
    public boolean isSelected();
    
    /**
     * 设置tab标题
     */
    public boolean setTitle(String title);
    
    /**
     * 获取tab
     */
    public TabView getTabView();
    
    /**
     * 设置tab
     */
    public void setTabView(TabView view);
    
    /**
     * 获取tab标题
     */
    public String getTitle();
    
    /**
     * 是否显示
     */
    public void showFlag(boolean show);
    
    /**
     * 是否有消息通知
     */
    public boolean hasNotice();
    
    /**
     * 获取页面view,相对Tab这里称为PageView.
     */
    public PageLayout getPageView();
    
    /**
     * 暂停
     */
    public void pause();
    
    /**
     * 恢复
     */
    public void resume();

    /**
     * 摧毁
     */
    public void destroy();
}
