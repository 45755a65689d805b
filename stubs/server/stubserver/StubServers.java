/*
 * Starts the replacement API and socket servers in-process on 127.0.0.1 (ephemeral ports) and
 * points the app at them (system properties api.base.url, oa.base.url).
 */
package stubserver;

import java.io.IOException;

public class StubServers {
	public final ServerState state = new ServerState();
	public final SocketServer socket;
	public final ApiServer api;

	public StubServers() throws IOException {
		socket = new SocketServer(state);
		api = new ApiServer(state);
		new CustHandler(api, socket);
		new ChatHandler(api);
		new CommunalHandler(api);
		new ProfileHandler(api);
		new GroupHandler(api, socket);
		new OrganizationHandler(api);
		new OaHandler(api);
		new FriendHandler(api, socket);
		new AttendanceHandler(api);
	}

	public static StubServers start() throws IOException {
		StubServers s = new StubServers();
		s.socket.start();
		s.api.start();
		System.setProperty("api.base.url", s.api.baseUrl());
		System.setProperty("oa.base.url", s.api.baseUrl() + "oa/");
		return s;
	}

	public void stop() throws IOException {
		api.stop();
		socket.stop();
	}
}
