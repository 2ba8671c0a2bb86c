/*
 * Callback contract for adding items to a SwipeMenu that the caller supplies.
 */
package com.calnedex.babycaret6.widget;

/**
 * 向侧滑菜单添加项目
 * 
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
