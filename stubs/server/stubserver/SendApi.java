package stubserver;

/* Compile-only skeleton: the area writes the real class. */
public class SendApi implements StubServer.Api {

	public void register(StubServer server) {
	}
}
