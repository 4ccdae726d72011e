/*
 * Three types with no members, so their instances compare only by identity.
 */
package core

class Handle

class Request

class TaskType
