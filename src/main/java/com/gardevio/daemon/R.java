package com.gardevio.daemon;

public final class R
{
    public static final class xml
    {
        public static final int authenticator = 0x7f080000;
        public static final int sync_adapter = 0x7f080004;
    }
}
