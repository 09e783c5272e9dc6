package stubserver;

/* Compile-only skeleton: the area writes the real class. */
public class AlertsApi implements StubServer.Api {

	public void register(StubServer server) {
	}
}
