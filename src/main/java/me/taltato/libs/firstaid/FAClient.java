/*
 * Fetches the first-aid problem list from the server with one GET request and maps each item of
 * the JSON array into a FirstAidProblem.
 */
package me.taltato.libs.firstaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedClient;
import me.taltato.libs.firstaid.models.FirstAidProblem;

import ru.meltario.Utils;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

public class FAClient
		extends MedClient {

	public FAClient(final Context context) {
		super(context);
	}

	/**
	 * Any exception from the request or the parsing propagates to the caller, because the list is
	 * returned only after every item is mapped.
	 */
	public List<FirstAidProblem> listFirstAidProblems() throws Exception {
		String response = doGet("spdor/helpme.php", null);

		JSONArray json = new JSONArray(response);
		ArrayList<FirstAidProblem> problems = new ArrayList<FirstAidProblem>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject item = json.getJSon(i);
			FirstAidProblem problem = new FirstAidProblem();
			problem.setName(item.getString("n"));
			problem.setCauses(item.getString("c"));
			problem.setInstructions(item.getString("i"));
			// Warnings come from the TEXT field of the nested object p, run through
			// Utils.parseHtml and stored as the string form of the result.
			problem.setWarnings(Utils.parseHtml(item
					.getJSon("p")
					.getString("TEXT"))
					.toString());
			// The picture link is plain concatenation with getBaseUrl(), so the pic value must
			// carry the rest of the path, including any needed separator.
			problem.setPic(getBaseUrl()
					+ item.getString("pic"));
			problems.add(problem);
		}
		return problems;
	}

}
