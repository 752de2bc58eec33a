package com.samsung.android.gearfitinstaller;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int gear_fit_installer_01 = 0x7f020000;

		public static final int gear_fit_installer_02 = 0x7f020001;

		public static final int gear_fit_installer_03 = 0x7f020002;

		public static final int gear_fit_installer_04 = 0x7f020003;

		public static final int gear_fit_installer_05 = 0x7f020004;

		public static final int gear_fit_installer_06 = 0x7f020005;

		public static final int ic_launcher = 0x7f020006;

		public static final int wt_representative_icon = 0x7f020007;
	}

	public static final class string {
		public static final int app_name = 0x7f030000;

		public static final int cancel = 0x7f030006;

		public static final int cannot_connect_msg = 0x7f03000e;

		public static final int connection_failed_msg = 0x7f030013;

		public static final int download = 0x7f03000a;

		public static final int download_failed_title = 0x7f030011;

		public static final int download_progress = 0x7f030009;

		public static final int download_progress_title = 0x7f030008;

		public static final int download_toast = 0x7f030003;

		public static final int downloading_manager = 0x7f030014;

		public static final int gearfit_manager_name = 0x7f030002;

		public static final int gearfit_name = 0x7f030001;

		public static final int installer_msg_only_wifi = 0x7f030016;

		public static final int notice = 0x7f030004;

		public static final int ok = 0x7f030005;

		public static final int to_connect_gearfit_msg = 0x7f03000f;

		public static final int unable_to_connect = 0x7f03000b;

		public static final int unable_to_update = 0x7f030012;

		public static final int update_available_msg = 0x7f03000d;

		public static final int update_gearfit_manager_msg = 0x7f03000c;

		public static final int update_gearfit_manager_title = 0x7f030010;

		public static final int update_manager = 0x7f030015;

		public static final int update_notice_title = 0x7f030007;
	}

	public static final class style {
		/**
		 * Base application theme, dependent on API level. This theme is replaced
		 * by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
		 */
		public static final int AppBaseTheme = 0x7f040000;

		/** Application theme. */
		public static final int AppTheme = 0x7f040001;
	}
}
