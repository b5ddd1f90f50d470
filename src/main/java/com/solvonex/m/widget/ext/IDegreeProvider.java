/*
 * Declares a single pluggable strategy that computes the sector angles.
 */
package com.solvonex.m.widget.ext;

/**
 * 传入扇区个数与偏移角度，返回计算出的角度数组
 */
public interface IDegreeProvider
{
    /**
     * The array length and the angle units are left to each implementation.
     */
    public float[] getDegrees(int itemCount, float offsetDegree);
}
