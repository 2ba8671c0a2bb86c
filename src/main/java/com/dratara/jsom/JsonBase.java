package com.dratara.jsom;

import java.io.Serializable;

/**
 * 请求参数（Jsonparam.add）的公共父类
 */
public class JsonBase implements Serializable {
}
