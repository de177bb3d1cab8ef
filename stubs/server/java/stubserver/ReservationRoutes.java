package stubserver;

/** Menu reservations: menus and toppings, the dates and times a store takes. */
class ReservationRoutes {
	static void register(StubServer s) throws Exception {
	}
}
