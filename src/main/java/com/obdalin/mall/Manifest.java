/*
 * Keeps one permission name string as a compile-time constant, nested under a permission holder
 * class.
 */
package com.obdalin.mall;

public final class  Manifest {
    public static final class permission{
        /**
         * 允许极光包名访问权限
         **/
        public static final java.lang.String JPUSH_MESSAGE="com.obdalin.mall.permission.JPUSH_MESSAGE";
    }
}
