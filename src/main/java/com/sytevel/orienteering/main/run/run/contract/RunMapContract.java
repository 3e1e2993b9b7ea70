/*
 * Declares View and Presenter interfaces for the run map screen, and neither has any methods.
 */
package com.sytevel.orienteering.main.run.run.contract;

public interface RunMapContract {

    interface View {

    }

    interface Presenter {

    }
}
