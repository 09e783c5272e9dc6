package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens area: stands in for the directions server MapViewActivity asks
 * (GET maps/api/directions/json?origin=lat,lng&destination=lat,lng). The route it computes runs
 * from the origin along its latitude to the destination's longitude, then to the destination: two
 * steps of one leg, with the copyright notice of stubs/data/screens.json.
 */
public class ScreensApi implements StubServer.Api
{
	public void register(final StubServer server)
	{
		server.file("maps/api/directions/json", new StubServer.FileHandler()
		{
			public byte[] get(String path) throws Exception
			{
				double[] origin = null;
				double[] dest = null;
				int queryStart = path.indexOf('?');
				if (queryStart >= 0)
				{
					for (String param : path.substring(queryStart + 1).split("&"))
					{
						String[] keyValue = param.split("=", 2);
						if (keyValue.length == 2 && keyValue[0].equals("origin"))
							origin = latLng(keyValue[1]);
						else if (keyValue.length == 2 && keyValue[0].equals("destination"))
							dest = latLng(keyValue[1]);
					}
				}
				JSONObject reply = new JSONObject();
				JSONArray routes = new JSONArray();
				if (origin == null || dest == null)
				{
					reply.put("status", "INVALID_REQUEST");
				}
				else
				{
					// Unlike the Google Directions API, which follows roads and gives each step a
					// distance, a duration, a polyline and instructions, this route is always two
					// straight steps through the corner at the origin's latitude and the
					// destination's longitude, and each step carries only its start and end
					// locations.
					double[] corner = new double[] {origin[0], dest[1]};
					JSONArray steps = new JSONArray();
					steps.put(new JSONObject().put("start_location", location(origin)).put("end_location", location(corner)));
					steps.put(new JSONObject().put("start_location", location(corner)).put("end_location", location(dest)));
					JSONObject leg = new JSONObject().put("start_location", location(origin))
							.put("end_location", location(dest)).put("steps", steps);
					routes.put(new JSONObject().put("copyrights", server.data("screens").getString("copyrights")).put("legs", new JSONArray().put(leg)));
					reply.put("status", "OK");
				}
				reply.put("routes", routes);
				return reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			}
		});
	}

	/** "lat,lng" as two numbers, or null when it is not that. */
	static double[] latLng(String value)
	{
		try {
			String[] parts = java.net.URLDecoder.decode(value, "UTF-8").split(",");
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (Exception e) {
			return null;
		}
	}

	static JSONObject location(double[] latLng) throws JSONException
	{
		return new JSONObject().put("lat", latLng[0]).put("lng", latLng[1]);
	}
}
