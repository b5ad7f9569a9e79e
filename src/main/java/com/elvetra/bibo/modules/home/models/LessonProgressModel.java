/*
 * Stores per-lesson progress in the LessonProgress table through ActiveAndroid, keyed by lesson
 * id. updateLessonProgress looks up the lesson's row and either updates it or creates one.
 * getLessonProgress reads the value back, giving 0 for a lesson that was never saved.
 */
package com.elvetra.bibo.modules.home.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/*
 * save DB LessonProgress and object info
 */
@Table(name = "LessonProgress")
public class LessonProgressModel extends Model{
	/**
	 * Holds one row per lesson id; an insert that hits an existing key is ignored rather than
	 * failing.
	 */
	@Column(name = "lesson_key", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
	private int key;

	@Column(name = "lesson_name")
	private String lessonName;

	@Column(name = "lesson_progress")
	private int progress;

	/*
	 * get all data LessonProgress
	 */
	public static List<LessonProgressModel> getAllLessonDB(){
		return new Select().all().from(LessonProgressModel.class).execute();
	}

	/*
	 * get progress of lesson
	 */
	public static int getLessonProgress(int lessonKey){
		LessonProgressModel lessonDB = getLessonDB(lessonKey);
		if(lessonDB != null){
			return lessonDB.getProgress();
		}
		// A lesson with no row counts as 0 progress.
		return 0;
	}

	/*
	 * get data lesson by lesson key
	 */
	private static LessonProgressModel getLessonDB(int lessonKey) {
		// executeSingle returns the first matching row, or null when none exists.
		return new Select().from(LessonProgressModel.class).where("lesson_key = ?", lessonKey).executeSingle();
	}

	/*
	 * update progress of lesson
	 */
	public static void updateLessonProgress(LessonModel lessonModel, int progress){
		// Works as an upsert. The name is recorded only when the row is first created, and later
		// calls change only the progress, so a renamed lesson keeps its stored name.
		LessonProgressModel lessonDB = getLessonDB(lessonModel.getId());
		if(lessonDB != null){
			lessonDB.setProgress(progress);
			lessonDB.save();
		}else{
			lessonDB = new LessonProgressModel();
			lessonDB.setKey(lessonModel.getId());
			lessonDB.setLessonName(lessonModel.getName());
			lessonDB.setProgress(progress);
			lessonDB.save();
		}
	}
	public int getKey() {
		return key;
	}
	public String getLessonName() {
		return lessonName;
	}
	public int getProgress() {
		return progress;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
