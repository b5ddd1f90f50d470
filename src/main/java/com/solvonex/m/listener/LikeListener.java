/*
 * Single-method callback that hands an NBaseEntity to the implementer through response.
 */
package com.solvonex.m.listener;

import com.solvonex.m.entity.NBaseEntity;

/**
 * @ClassName: LikeListener 
 * @Description: 点赞回调接口
 */
public interface LikeListener {
	
	public void response(NBaseEntity entity);
}
