/*
 * Test-scope stand-in for the class that Huawei devices have, so that the reflective path of
 * MainActivity.get_os_brand_name runs here.
 */
package com.huawei.system;

public class BuildEx
{
    public static String getOsBrand()
    {
        return "harmony";
    }
}
