package stubserver;

/** Settings: notices and FAQ, NFC cards, delegation, salary deductions, S-pay cards, withdrawal. */
class SettingRoutes {
	static void register(StubServer s) throws Exception {
	}
}
