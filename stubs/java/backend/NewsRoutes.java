// Stand-in replacement of the app's PHP backend: the news routes — company topics (topiclist, topicinfo) and the
// success cases (successlist: orders that ended in a deal). State lives in Store.
package backend;

import static backend.BackendServer.*;

import backend.Store.*;

import java.util.*;

class NewsRoutes {
	static void register(BackendServer s) {
		Store st = s.store;

		s.route("topiclist", r -> {
			List<Object> l = new ArrayList<>();
			for (int i = st.topics.size() - 1; i >= 0; i--) {
				Topic t = st.topics.get(i);
				l.add(obj("id", t.id, "text", t.text, "time", t.time));
			}
			return page(l, r);
		});
		s.route("topicinfo", r -> {
			for (Topic t : st.topics)
				if (String.valueOf(t.id).equals(r.p("id"))) return ok("", "text", t.text, "content", t.content);
			return fail("话题不存在");
		});
		s.route("successlist", r -> {
			double[] at = OrderRoutes.origin(r, "lat", "lng");
			List<Object> l = new ArrayList<>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				Order o = st.orders.get(i);
				if (o.state == 2) l.add(OrderRoutes.item(o, at, "2"));
			}
			return page(l, r);
		});
	}
}
