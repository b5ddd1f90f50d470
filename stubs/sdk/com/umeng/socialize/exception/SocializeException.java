// Stand-in for UMeng's social SDK: the error an authorization reports.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
