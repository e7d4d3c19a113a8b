package com.prinevan.skywebservice.library;

public final class R
{
	public static final class dimen
	{
		public static final int activity_horizontal_margin=0x7f09001e;
		public static final int activity_vertical_margin=0x7f090058;
	}
	public static final class drawable
	{
		public static final int ic_launcher=0x7f0200c0;
	}
	public static final class layout
	{
		public static final int activity_main=0x7f03001b;
	}
	public static final class menu
	{
		public static final int main=0x7f100002;
	}
	public static final class string
	{
		public static final int action_settings=0x7f080059;
		public static final int app_name=0x7f08005d;
		public static final int hello_world=0x7f080075;
	}
}
