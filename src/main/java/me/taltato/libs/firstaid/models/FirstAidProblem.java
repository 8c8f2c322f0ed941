/*
 * Holds one first-aid problem, its name, picture reference and database id, plus three HTML
 * strings: causes, instructions and warnings. Each of these can be turned into display items
 * through HtmlAdapter.parseHtmlSilent. Each *Objects getter parses its string on the first call
 * and keeps the list. Setting a raw HTML string afterwards leaves a list that is already kept as
 * it was. parseHtmls joins the three kept lists in the order causes, instructions, warnings.
 */
package me.taltato.libs.firstaid.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.taltato.libs.html.adapters.HtmlAdapter;

import ru.meltario.ToStringBuilder;

public class FirstAidProblem implements Serializable {
    private String causes;
    private String instructions;
    private String warnings;
    private String pic;
    private String name;
    private long dbId;
    private List<Object> causesObjects;
    private List<Object> instructionsObjects;
    private List<Object> warningsObjects;

    /**
     * A new list is built on each call, so a caller can change the result without touching the
     * three kept lists. Calling this parses any section that has not been parsed yet.
     */
    public List<Object> parseHtmls() {
        List<Object> items = new ArrayList<Object>();
        items.addAll(getCausesObjects());
        items.addAll(getInstructionsObjects());
        items.addAll(getWarningsObjects());
        return items;
    }

    /**
     * A null field means the section has not been parsed yet. A failed parse gives an empty list,
     * which is not null, so it is not tried again. Passing null to the setter makes the next call
     * parse the HTML again.
     */
    public List<Object> getCausesObjects() {
        if (causesObjects == null) {
            causesObjects = HtmlAdapter.parseHtmlSilent(causes);
        }
        return causesObjects;
    }

    public void setCausesObjects(List<Object> causesObjects) {
        this.causesObjects = causesObjects;
    }

    public List<Object> getInstructionsObjects() {
        if (instructionsObjects == null) {
            instructionsObjects = HtmlAdapter.parseHtmlSilent(instructions);
        }
        return instructionsObjects;
    }

    public void setInstructionsObjects(List<Object> instructionsObjects) {
        this.instructionsObjects = instructionsObjects;
    }

    public List<Object> getWarningsObjects() {
        if (warningsObjects == null) {
            warningsObjects = HtmlAdapter.parseHtmlSilent(warnings);
        }
        return warningsObjects;
    }

    public String getWarnings() {
        return warnings;
    }

    public void setWarnings(String warnings) {
        this.warnings = warnings;
    }

    public void setWarningsObjects(List<Object> warningsObjects) {
        this.warningsObjects = warningsObjects;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getCauses() {
        return causes;
    }

    public void setCauses(String causes) {
        this.causes = causes;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return ToStringBuilder.build(this);
    }
}
