package stubserver;

/* Compile-only skeleton: the area writes the real class. */
public class NewsApi implements StubServer.Api {

	public void register(StubServer server) {
	}
}
