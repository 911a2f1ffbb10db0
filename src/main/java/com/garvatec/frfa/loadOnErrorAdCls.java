package com.garvatec.frfa;

/**
 * The type of WordActivity's field loadOnErrorAd; nothing creates one.
 */
public class loadOnErrorAdCls {
}
