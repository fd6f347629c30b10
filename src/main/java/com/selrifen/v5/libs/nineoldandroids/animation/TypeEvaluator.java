package com.selrifen.v5.libs.nineoldandroids.animation;

/**
 * Computes a value between a start and an end value for a given fraction.
 */
public interface TypeEvaluator<T> {

    /**
     * Fraction usually runs from 0 to 1; 0 gives startValue and 1 gives endValue.
     */
    T evaluate(float fraction, T startValue, T endValue);

}
