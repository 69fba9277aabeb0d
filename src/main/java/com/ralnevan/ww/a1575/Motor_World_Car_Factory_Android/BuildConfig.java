package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
