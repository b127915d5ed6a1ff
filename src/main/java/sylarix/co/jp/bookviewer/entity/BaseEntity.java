/*
 * Empty abstract base type with no members, extended by LearningLog.
 */
package sylarix.co.jp.bookviewer.entity;

public abstract class BaseEntity {

}
