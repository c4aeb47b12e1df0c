package com.eltator.adv;

/**
 * 广告实现接口
 *
 * @see IAdvApi
 */
public interface IAdvRealize extends IAdvApi {

}
