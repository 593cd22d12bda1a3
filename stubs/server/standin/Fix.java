/*
 * Stand-in server (see StandInServer): commands of one area of the app.
 */
package standin;

class Fix {

	static void register(final StandInServer server) {
		final State s = server.state;
	}
}
