package me.brimetec.nophone

/**
 * One to-do entry. Gson stores the tasks list as a JSON array of these under save_tasks_list.
 */
class Task(var isCompleted: Boolean, val title: String)
