package com.garvatec.frfa;

/**
 * The type of WordActivity's field loea; nothing creates one.
 */
public class loadOnErrorAdCls {
}
