/*
 * Declares an empty controller class with no request mappings or members.
 */
package com.ls.artemis.customer.account1.web.controller;

public class RegsiterController {

}
