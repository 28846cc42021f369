/*
 * Keeps a shared list of running JDSAsyncTask objects so that all tasks of one owner can be
 * cancelled when that owner pauses or is destroyed. Tasks enter through add. They leave through
 * remove, which a task calls on itself once it finishes, or through cancel.
 */
package jp.draralor.kikaku.jorudanstyle.common.async;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSAsyncTaskManager {

    private static final JDSAsyncTaskManager ourInstance = new JDSAsyncTaskManager();

    public static JDSAsyncTaskManager getInstance() {
        return ourInstance;
    }

    private JDSAsyncTaskManager() {
    }

    private ArrayList<JDSAsyncTask> mTasks = new ArrayList<>(0);

    public void add(JDSAsyncTask asyncTask){
        mTasks.add(asyncTask);
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mTasks), asyncTask.toString()));
    }

    public void remove(JDSAsyncTask asyncTask){
        // Removes by identity, since JDSAsyncTask does not override equals. Removing a task that
        // is not in the list only logs the unchanged size.
        mTasks.remove(asyncTask);
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mTasks), asyncTask.toString()));
    }

    private void cancel(int objectID){

        if(CommonUtil.isListEmpty(mTasks)){
            // nop.
        }
        else {

            // Matches are collected first and removed after the loop, because removing from mTasks
            // while iterating over it would throw ConcurrentModificationException.
            ArrayList<JDSAsyncTask> list = new ArrayList<>(0);

            for(JDSAsyncTask task: mTasks){

                if(task.objectID() == objectID){

                    // Passing true lets a running worker thread be interrupted. A cancelled task
                    // gets onCancelled, which does not remove it, so the removeAll below is what
                    // takes it out of the list.
                    task.cancel(true);
                    list.add(task);

                    LogManager.d(task.toString());

                }

            }

            mTasks.removeAll(list);

        }

    }

    public void onObjectDestroy(int objectID){
        cancel(objectID);
    }

    /**
     * Pausing cancels exactly as destruction does, so none of an owner's tasks outlive its pause.
     */
    public void onObjectPause(int objectID){
        cancel(objectID);
    }

}
