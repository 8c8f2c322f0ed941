/*
 * Callbacks a host activity implements to switch between the first-aid problem list and one
 * problem's details.
 */
package me.taltato.libs.firstaid;

import me.taltato.libs.firstaid.models.FirstAidProblem;

public interface FAActivity {

	public void showFirstAidInfo(FirstAidProblem problem);

	public void showFirstAidProblems();

}
