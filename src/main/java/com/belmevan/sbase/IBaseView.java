package com.belmevan.sbase;

/**
 * View层标记接口，每个Activity/Fragment都对应一个自己的View接口
 */
public interface IBaseView {
}
